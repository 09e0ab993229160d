-- Stand-in for the chat server: a Prosody config for the local XMPP domain chat.example and
-- its room service conference.chat.example. Started by stubs/xmpp/start, which sets JOOM_XMPP_DIR
-- (the data folder) and JOOM_XMPP_STUBS (this folder).
local dir = ENV_JOOM_XMPP_DIR

run_as_root = true
pidfile = dir .. "/prosody.pid"
data_path = dir .. "/data"
log = { info = dir .. "/prosody.log" }
plugin_paths = { ENV_JOOM_XMPP_STUBS }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = {}

modules_enabled = { "roster", "saslauth", "disco", "presence", "posix", "legacy_compat" }
modules_disabled = { "tls", "s2s" }

c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"

VirtualHost "chat.example"

Component "conference.chat.example" "muc"
